#!/usr/bin/env bash
# Android's build steps that Maven lacks: R.java from the app's and the AARs' resources by Debian's aapt,
# the AARs' classes into target/classes, and the linked resources for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for f in $T/aar/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/VyjezdSMS.ap_ --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_custom_package=cz.GalmeTra.VyjezdSMS\n' "$PWD/$T/VyjezdSMS.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
