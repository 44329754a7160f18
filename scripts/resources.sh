#!/bin/bash
# Run by the build (generate-sources): unpacks each AAR, puts its classes on the class path and has
# aapt make R.java for the app and every AAR package, and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
GEN=target/generated-sources/r
mkdir -p "$GEN" target/classes
libs=()
packages=()
for file in target/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$aar/res" ] && libs+=(-S "$aar/res")
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/shoes.ap_
