#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes into target/classes), links the app's and the AARs' resources
# with Debian's aapt into target/resources.ap_ with R for every package, and tells Robolectric where
# they are. Run by maven-antrun-plugin in generate-sources: scripts/build_resources.sh <target dir>
set -euo pipefail
target=$(realpath -m "$1")
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar_unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar_unpacked" "$target/classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar_unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    # this aapt takes no <id name="x"/> tag in values files
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=io.github.lanrano.geometry
PROPS
