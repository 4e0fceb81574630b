#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied
# into target/aar (their classes into target/classes, test-only ones into target/test-classes),
# compiles the app's and the libraries' resources with aapt into target/resources.ap_ and R.java,
# and tells Robolectric where those resources are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
aar=$target/aar
res_args=()
packages=()
for kind in main test; do
    classes=$target/classes
    [ $kind = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for file in "$aar/$kind"/*.aar; do
        name=$(basename "$file" .aar)
        [ $kind = test ] && [ -e "$aar/main/$name.aar" ] && continue
        dir=$aar/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$file" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

gen=$target/generated-sources/r
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=bd.com.tiktok.merchant
PROPERTIES
