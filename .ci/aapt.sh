#!/usr/bin/env bash
# Build step (called by pom.xml): puts the AARs' classes on the class paths, then makes R and the
# resource APK that Robolectric loads with one aapt call. Args: project dir, target dir, framework-res.apk
set -euo pipefail
base=$1; target=$2; framework=$3
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "$aar/$name"; mkdir -p "$aar/$name"
  unzip -qo "$f" -d "$aar/$name"
  case $name in
    monitor|espresso-idling-resource) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  if [ -f "$aar/$name/classes.jar" ]; then unzip -qo "$aar/$name/classes.jar" -d "$out" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$aar/appcompat-v7/res" \
  -I "$framework" --extra-packages android.support.v7.appcompat \
  -A "$aar/map2d/assets" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belvovik.insure.baobei
PROPS
