#!/usr/bin/env bash
# Puts the Android libraries (AARs) on the class path and builds the resources:
# unpacks each AAR's classes into target/classes (androidx.test:monitor into
# target/test-libs, kept out of surefire's test scan), runs Debian's aapt over the
# app's, the stand-in host's and the libraries' res to make R (for the manifest
# package and, with the same ids, com.milerix.ultra and each library package) and
# target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/test-classes/androidx"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-libs" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
pkgs=(com.milerix.ultra)
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d="$T/aar-x/$n"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  dest="$T/classes"
  [ "$n" = test-monitor ] && dest="$T/test-libs"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'; done
  if [ "$n" != test-monitor ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not read the aapt2-only <id name="x"/> form
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S stubs/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calderex.eightk
P
