#!/bin/bash
# Puts each AAR's classes on the classpath, makes every R class from one resource set with
# Debian's aapt, and writes the resource package and config that Robolectric loads.
# Run by Maven in generate-sources: build/android-resources.sh <target dir>
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's own R packages; com.dradavo.maplibrary.R is given in the sources with fixed ids.
PACKAGES=(com.draderio com.calvira com.lorvetec.common com.lorvetec_utils_camera
          cn.dradavo.mapzoneloginmodule com.dradavo.update)
RES=(-S src/main/res)
[ -d src/main/assets ] && RES+=(-A src/main/assets)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"
for file in "$T"/aar-files/*.aar; do
  aar="$T/aars/$(basename "$file" .aar)"
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
  name=$(basename "$aar")
  if [ -f "$aar/classes.jar" ]; then
    dest="$T/classes"
    case "$name" in monitor*) dest="$T/test-classes" ;; esac
    unzip -qo "$aar/classes.jar" -d "$dest"
  fi
  if [ -d "$aar/res" ]; then
    rm -rf "$T/aar-res/$name" && cp -r "$aar/res" "$T/aar-res/$name"
    # This aapt rejects <id name="x"/> in values files.
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$T/aar-res/$name")
  fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${RES[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=cn.dradavo.lincao.portal
CONF
