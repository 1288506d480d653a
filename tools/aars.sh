#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs copied to target/aars (classes into
# target/classes, androidx.test's monitor into target/test-classes), links the app's resources with
# theirs through Debian's aapt (R classes and target/resources.ap_) and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=$t/classes
  case "$aar" in *androidx.test.monitor*) out=$t/test-classes ;; esac
  # The project's own DefaultUserAgentPublisher takes the place of firebase-common's.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'com/google/firebase/platforminfo/DefaultUserAgentPublisher*'
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.rapleypinoapp.videodownloaderforfacebook
PROPS
