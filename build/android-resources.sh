#!/bin/bash
# Puts each AAR's classes on the classpath, makes every R class from one resource set with
# Debian's aapt2, and writes the resource package and config that Robolectric loads.
# aapt2, not aapt: the ids fixed in res/values/public.xml put anim at type 0x01 and attr at 0x04,
# and aapt aborts unless attr is type 0x01 ("First type is not attr!").
# Run by Maven in generate-sources: build/android-resources.sh <target dir>
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's own R packages; com.dradavo.maplibrary.R is given in the sources with fixed ids.
PACKAGES=(com.draderio com.calvira com.lorvetec.common com.lorvetec_utils_camera
          cn.dradavo.mapzoneloginmodule com.dradavo.update)
# aapt2 overlays: a later -R wins, so the AARs go first (the first one listed last) and the
# project's own res comes last.
RES=()
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res" "$T/flat"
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
    # Debian's aapt (used before aapt2) rejected <id name="x"/> in values files.
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    aapt2 compile --dir "$T/aar-res/$name" -o "$T/flat/$name.zip"
    RES=(-R "$T/flat/$name.zip" "${RES[@]}")
  fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$T/flat/main.zip"
RES+=(-R "$T/flat/main.zip")
# git keeps no empty directory, so src/main/assets may be missing.
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt2 link --auto-add-overlay --java "$T/generated-sources/r" --manifest src/main/AndroidManifest.xml \
  "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -o "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=cn.dradavo.lincao.portal
CONF
