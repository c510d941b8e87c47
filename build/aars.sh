#!/usr/bin/env bash
# Explodes each AAR copied into $1: its classes.jar and libs/*.jar go into $2 (the module's classes),
# its res dir (rewritten so Debian's aapt v1 reads it) and package are listed in $3.
set -euo pipefail
mkdir -p "$2"
deps=$(realpath "$1"); classes=$(realpath "$2"); list=$3
: > "$list"
for aar in "$deps"/*.aar; do
    dir="$deps/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        echo "$dir/res $pkg" >> "$list"
    elif [ -n "$pkg" ]; then
        echo "- $pkg" >> "$list"
    fi
done
rm -rf "$classes/META-INF"
