#!/usr/bin/env bash
# The Android build tools' part of the Maven build: puts the aars' classes on the classpath,
# makes R and the resource apk from src/main/res with Debian's aapt, and Java from the AIDL files with Debian's aidl.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/generated-sources/aidl
res=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
for aar in $t/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > $t/test-classes.jar && unzip -q -o $t/test-classes.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages android.support.v7.appcompat:com.airbnb.lottie:com.akexorcist.roundcornerprogressbar:com.liulishuo.filedownloader
find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$t/generated-sources/aidl {} \;
