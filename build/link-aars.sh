#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go on the
# class path (target/classes, or target/test-classes for Robolectric's androidx.test ones), and
# aapt links their res with the app's res into target/resources.ap_, writing R for every package.
# An apklib (a zip of src/ and res/) has its src/ put beside the generated R, which is a source root.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=tech.belnetro.backup:tech.belnetro.scs_sdk
for aar in $t/aars/*.aar $t/aars/*.apklib; do
    name=$(basename "${aar%.*}")
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    case $name in
        androidx.test.*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ -d "$dir/src" ] && cp -r "$dir/src/." $t/generated-sources/r/
    if [ -d "$dir/res" ] && { [ -s "$dir/R.txt" ] || [ -d "$dir/src" ]; }; then
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
# viewpagerindicator 2.4.1 hides a method that SDK 35's LinearLayout has as protected.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
    $t/generated-sources/r/com/viewpagerindicator/IcsLinearLayout.java
if [ -d src/main/assets ]; then res+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
{
    echo "android_resource_apk=$PWD/$t/resources.ap_"
    echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
} > $t/test-classes/com/android/tools/test_config.properties
