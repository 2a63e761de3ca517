#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class path (their classes.jar and libs/*.jar
# unpacked into target/classes) and links the app's and the AARs' resources with aapt into
# target/generated-sources/r (R for the app and for every library package) and target/resources.ap_,
# which Robolectric loads. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=target
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=com.paypal.pyplcheckout
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand of newer AARs.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
