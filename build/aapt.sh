#!/usr/bin/env bash
# Generates R (for the app and every AAR package) and the binary resources with Debian's aapt.
# Arguments: repository root, the AAR list from build/aars, R output dir, resources.ap_ path.
set -euo pipefail
root=$1; list=$2; out=$3; apk=$4
args=(); pkgs=()
while read -r res pkg; do
    [ "$res" = "-" ] && continue
    args+=(-S "$res")
    pkgs+=("$pkg")
done < "$list"
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out" -F "$apk"
