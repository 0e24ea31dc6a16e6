#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes),
# compiles src/main/aidl and makes the R classes and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/generated-sources/aidl
res=() packages=()
for aar in $T/aar/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ -d src/main/aidl ]; then
    for f in $(find src/main/aidl -name '*.aidl'); do
        aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
    done
fi
extra=$(IFS=:; echo "${packages[*]}:com.android.audio.player")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -I $FRAMEWORK -F $T/resources.ap_
