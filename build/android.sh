#!/bin/bash
# Android steps that Maven has no plugin for here: unpacks the aars that
# maven-dependency-plugin copied to target/aars, runs Debian's aapt over the app's and the
# aars' resources (R classes and the resource apk Robolectric reads), writes BuildConfig and
# Robolectric's test_config.properties.
# Arguments: framework-res.apk, build type, debug, version code, version name, domain, image domain.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=$1 BUILD_TYPE=$2 DEBUG=$3 VERSION_CODE=$4 VERSION_NAME=$5 DOMAIN=$6 IMAGE_DOMAIN=$7
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r/com/zalvera/supplier $T/test-classes/com/android/tools

res_args=() packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
        touch "$dir/AndroidManifest.xml"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -d "$dir/res" ] && [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" ${extra:+--extra-packages "$extra"} \
    -J $T/generated-sources/r -F $T/resources.ap_

sed -e "s|@DEBUG@|$DEBUG|" -e "s|@BUILD_TYPE@|$BUILD_TYPE|" -e "s|@VERSION_CODE@|$VERSION_CODE|" \
    -e "s|@VERSION_NAME@|$VERSION_NAME|" -e "s|@DOMAIN_NAME@|$DOMAIN|" -e "s|@IMAGE_DOMAIN_NAME@|$IMAGE_DOMAIN|" \
    build/BuildConfig.java.in > $T/generated-sources/r/com/zalvera/supplier/BuildConfig.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zalvera.supplier
PROPS
