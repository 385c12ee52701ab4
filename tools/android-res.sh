#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class paths (target/classes), links their resources with the app's through Debian's aapt (R
# classes into target/generated-sources/r, the linked resource file for Robolectric), writes Robolectric's
# test_config.properties, and makes the stub server's self-signed certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/aar-classes" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/aar-classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alveto.evalbeestudent
PROPS
if [ ! -f "$T/stub-server.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$T/stub-server.jks" -storepass changeit -keypass changeit -noprompt
fi
