#!/usr/bin/env bash
# Puts the AARs' classes on the class paths (Maven puts no AAR there) and compiles the Android resources with
# Debian's aapt into R (app and libraries) and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/assets"
mkdir -p "$t/aar/x" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aapt"
res=(); pkgs=()
for f in "$t"/aar/all/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/x/$n"
  unzip -qo "$f" -d "$d"
  dest="$t/classes"; [ -e "$t/aar/main/$n.aar" ] || dest="$t/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/assets/"; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$t/assets/"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/aapt/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/aapt/resources.ap_
android_custom_package=com.drarimex.contact2
PROPS
