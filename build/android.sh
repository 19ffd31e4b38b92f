#!/usr/bin/env bash
# Unpacks the AARs that Maven copied out (classes onto the class paths, res/ to aapt), then makes the
# R classes and the resources .ap_ with Debian's aapt. Usage: android.sh BUILD_DIR (from the project root)
set -euo pipefail
out=$1
unpack() { # AAR_FILES_DIR CLASSES_DIR
  for f in "$1"/*.aar; do
    d="$out/aars/$(basename "$f" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]; fi
    done
  done
}
unpack "$out/aar-files" "$out/classes"
[ -d "$out/test-aar-files" ] && unpack "$out/test-aar-files" "$out/test-classes"
res=(-S src/main/res)
pkgs=()
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # pl.droidsonroids.gif keeps its committed R.java.
  [ "$pkg" = pl.droidsonroids.gif ] || pkgs+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evralix.videodownload
PROPS
