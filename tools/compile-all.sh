#!/usr/bin/env bash
# Compiles the whole source tree (not only the files the build lists) and prints the errors by file, with a count.
# Usage: tools/compile-all.sh [maven options]
set -uo pipefail
cd "$(dirname "$0")/.."
log=target/compile-all.log
mkdir -p target
mvn -B -Pwhole-tree "$@" compile > "$log" 2>&1
grep -E '^\[ERROR\] /.*\.java:\[[0-9]+,[0-9]+\]' "$log" | sort -u > target/compile-all.errors
sed -E 's#^\[ERROR\] '"$PWD"'/##; s#:\[.*##' target/compile-all.errors | sort | uniq -c | sort -rn
echo "errors: $(wc -l < target/compile-all.errors) in $(sed -E 's#:\[.*##' target/compile-all.errors | sort -u | wc -l) files (details: target/compile-all.errors)"
