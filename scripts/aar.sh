#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that maven-dependency-plugin copied into target/aar-files, puts their
# classes on the compile and test class paths, makes R with Debian's aapt and writes BuildConfig and
# Robolectric's test_config.properties. Called by pom.xml in generate-sources: aar.sh TARGET BUILD_TYPE
set -euo pipefail
target=$1; build_type=$2
base=$(cd "$target/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt 10 does not know <id name="x"/>
    for v in "$dir"/res/values*/*.xml; do
      [ -f "$v" ] && sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$v"
    done
  fi
  # monitor is a test-only library
  cls=$target/classes; [[ $name == monitor-* ]] && cls=$target/test-classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$cls" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --auto-add-overlay --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/generated-sources/r/sk/a2k/mcpebaresy"
cat > "$target/generated-sources/r/sk/a2k/mcpebaresy/BuildConfig.java" <<JAVA
package sk.a2k.mcpebaresy;

public final class BuildConfig {
  public static final String APPLICATION_ID = "sk.a2k.mcpebaresy";
  public static final String BUILD_TYPE = "$build_type";
  public static final boolean DEBUG = "debug".equals(BUILD_TYPE);
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=sk.a2k.mcpebaresy
PROPS
