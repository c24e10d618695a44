#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that copy-dependencies put in aar/ (main) and test-aar/ (tests),
# links the app's and every AAR's res/ with aapt into resources.ap_ and R classes for the app and each
# library, and writes the test_config.properties that Robolectric reads.
# Arguments: the project's root, Debian's framework-res.apk.
set -e
root=$1 framework=$2
mkdir -p classes test-classes/com/android/tools generated-sources/r
for dir in aar test-aar; do
  out=classes; [ $dir = aar ] || out=test-classes
  for a in $dir/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir "$d"
    (cd "$d" && jar xf "../$(basename "$a")")
    if [ -f "$d/classes.jar" ]; then (cd $out && jar xf "../$d/classes.jar"); fi
  done
done
res=() pkgs=()
for m in aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I "$framework" -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$root/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
