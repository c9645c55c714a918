#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Unpacks the AARs that maven-dependency-plugin
# copied to target/aars (classes into target/classes, Support Library names made AndroidX by
# build/jetify.py, res/ mended by build/fix_res.py for aapt), runs Debian's aapt over src/main/res,
# src/main/assets and the libraries' res (R into target/gen, target/resources.ap_ for Robolectric),
# generates the view bindings from the layouts and copies src/main/java, less the files named in
# build/excluded-sources.txt, into target/src for the compilers.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes
for f in target/aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "target/aar/$n" ] && [ "target/aar/$n" -nt "$f" ] && continue
  rm -rf "target/aar/$n"; mkdir -p "target/aar/$n"
  (cd "target/aar/$n" && unzip -qo "../../aars/$n.aar")
  if [ -f "target/aar/$n/classes.jar" ]; then
    python3 build/jetify.py "target/aar/$n/classes.jar"
    (cd target/classes && unzip -qqo "../aar/$n/classes.jar" -x 'META-INF/*' &&
      { unzip -qqo "../aar/$n/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true; })
  fi
  python3 build/fix_res.py "target/aar/$n"
done
S=""; P="com.tools.app.base:com.tools.pay"
for d in target/aar/*; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
rm -rf target/gen; mkdir -p target/gen
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
python3 build/gen_bindings.py src/main/res src/main/java/app/binding target/gen/app/binding
python3 build/copy_sources.py src/main/java build/excluded-sources.txt target/src
mkdir -p target/classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tools.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/classes/com/android/tools/test_config.properties
