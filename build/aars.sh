#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aars/<artifact>/ (classes, libs, res, manifest, R.txt),
# puts their classes into target/classes, then runs aapt over the app's res and the libraries' res.
# Called by the pom in generate-sources: build/aars.sh <target dir> <project dir>
set -euo pipefail
target=$1; base=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
overlays=(); packages=()
for aar in "$target"/aars/*/*.aar; do
  dir=$(dirname "$aar"); name=$(basename "$dir")
  if [ ! -f "$dir/.done" ]; then
    (cd "$dir" && jar xf "$(basename "$aar")")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    touch "$dir/.done"
  fi
  case "$name" in album-*) continue;; esac   # its res needs the old support library
  [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${overlays[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app-resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.ap_
android_custom_package=com.draravio.ftnshub
PROPS
