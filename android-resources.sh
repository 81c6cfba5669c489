#!/usr/bin/env bash
# Run by Maven (generate-sources): explodes the AARs that copy-dependencies put in target/aar,
# puts their classes on the main or test class path, and has aapt make R and resources.ap_.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$target/.." && pwd)
packages=android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:com.google.android.gms.base:com.google.android.gms.common

rm -rf "$target/aar/exploded" "$target/generated-sources/r"
mkdir -p "$target/aar/exploded" "$target/generated-sources/r" "$target/classes" "$target/test-classes"
res=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # Test scope repeats every main AAR: only the test-only ones go on the test class path.
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    dir=$target/aar/exploded/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
    fi
  done
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res[@]}" -I "$framework" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
