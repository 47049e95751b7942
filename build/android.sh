#!/bin/bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# takes classes.jar out of every AAR into target/aar-classes, unpacks the apklib's sources,
# compiles the AARs' and the app's resources with aapt2 and links them into target/app.ap_,
# writing one R class per package (all with the same ids), and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the app's own packages that have an R class of their own
PACKAGES="mobi.ixtevan.framework:mobi.ixtevan.ui:mobi.ixtevan.framework.feature.imageloading"

rm -rf $T/aar-classes $T/aar-res $T/aapt $T/generated-sources/r $T/generated-sources/apklib
mkdir -p $T/aar-classes $T/aar-res $T/aapt $T/generated-sources/r $T/generated-sources/apklib

for lib in $T/aar/*.aar $T/aar/*.apklib; do
    name=$(basename "$lib")
    name=${name%.*}
    if [[ $lib == *.aar ]]; then
        if unzip -l "$lib" classes.jar > /dev/null 2>&1; then
            unzip -p "$lib" classes.jar > $T/aar-res/classes.jar
            unzip -qo $T/aar-res/classes.jar -d $T/aar-classes -x 'META-INF/*' 2> /dev/null || [ $? -eq 11 ]
            rm $T/aar-res/classes.jar
        fi
    else
        # the apklib ships Java sources: the code uses CirclePageIndicator and its interface only
        unzip -qo "$lib" 'src/*' -d $T/aar-res/$name
        mkdir -p $T/generated-sources/apklib/com/viewpagerindicator
        cp $T/aar-res/$name/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
            $T/generated-sources/apklib/com/viewpagerindicator/
    fi
    package=$(unzip -p "$lib" AndroidManifest.xml | grep -oE 'package="[^"]+"' | head -1 | cut -d'"' -f2 || true)
    if unzip -l "$lib" 'res/*' > /dev/null 2>&1; then
        unzip -qo "$lib" 'res/*' -d $T/aar-res/$name
        aapt2 compile --dir $T/aar-res/$name/res -o $T/aapt/$name.zip
        PACKAGES="$PACKAGES:$package"
    fi
done

RES=""
for z in $T/aapt/*.zip; do RES="$RES -R $z"; done
if [ -d src/main/res ]; then
    aapt2 compile --dir src/main/res -o $T/aapt-app.zip
    RES="$RES -R $T/aapt-app.zip"
fi

aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay --no-version-vectors \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -o $T/app.ap_ --java $T/generated-sources/r --extra-packages "$PACKAGES" $RES

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=mobi.ixtevan.raylibrary
PROPS
