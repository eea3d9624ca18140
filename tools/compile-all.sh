#!/usr/bin/env bash
# Compiles the whole source tree (not only the files the build lists) and prints the errors by file, with a count.
# Usage: tools/compile-all.sh [maven options]     BUILD_DIR=/tmp/x tools/compile-all.sh  builds outside target/
set -uo pipefail
cd "$(dirname "$0")/.."
out=${BUILD_DIR:-$PWD/target}
mkdir -p "$out"
mvn -B -o -Pwhole-tree -Dbuild.dir="$out" "$@" compile > "$out/compile-all.log" 2>&1
grep -E '^\[ERROR\] /.*\.java:\[[0-9]+,[0-9]+\]' "$out/compile-all.log" | sort -u > "$out/compile-all.errors"
sed -E 's#^\[ERROR\] '"$PWD"'/##; s#:\[.*##' "$out/compile-all.errors" | sort | uniq -c | sort -rn
echo "errors: $(wc -l < "$out/compile-all.errors") in $(sed -E 's#:\[.*##' "$out/compile-all.errors" | sort -u | wc -l) files (details: $out/compile-all.errors)"
