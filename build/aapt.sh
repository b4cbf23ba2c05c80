#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with Debian's aapt:
# R.java for the app, the BLE library (com.ixvanix.bluetooth) and each AAR, and resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]
done
mkdir -p $out target/test-classes/com/android/tools
res=() pkgs=(com.ixvanix.bluetooth)
for d in target/aar/*/; do
  # androidx.core repeats support-compat's resources under its new package: its R is made from those.
  [ -d "$d/res" ] && [[ $d != *androidx.core.core-* ]] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" -J $out -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.ralneza.bodysensor
P
