#!/usr/bin/env bash
# Unpacks the AAR libraries and builds the Android resources with aapt2.
# Called by Maven (antrun, generate-sources): tools/android-res.sh <basedir> <build directory>
# - each AAR's classes.jar and libs/*.jar are unzipped into target/classes, where javac and the tests see them
# - aapt2 compiles the app's res and every AAR's res, then links them against Debian's framework-res.apk,
#   writing R.java (app and, through --extra-packages, every library package) and target/resources.ap_
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
flat=$target/res-flat
gen=$target/generated-sources/r
rm -rf "$unpacked" "$flat" "$gen"
mkdir -p "$unpacked" "$flat" "$gen" "$target/classes" "$target/assets"
links=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  # classes that a stand-in in stubs/ replaces stay out (Play services' availability check)
  skip=()
  case $name in
    com.google.android.gms.play-services-base) skip=(com/google/android/gms/common/GoogleApiAvailability.class com/google/android/gms/common/GooglePlayServicesUtil.class) ;;
    com.google.android.gms.play-services-basement) skip=(com/google/android/gms/common/ConnectionResult.class) ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' "${skip[@]}"; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    links+=(-R "$flat/$name.zip")
  fi
done
# Robolectric's own AARs (androidx.test) reach the test classpath only
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir=$unpacked/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${links[@]}" -R "$flat/app.zip" --stable-ids "$base/src/main/res-ids.txt" \
  --extra-packages "$extra" --java "$gen" -o "$target/resources.ap_"
