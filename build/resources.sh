#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs, puts their classes on the
# class path, makes the SQLite assets from src/main/sql, and runs Debian's aapt to make R and the
# resource package that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/run" "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets" "$t/tmp"

unpack() { # $1 = folder of AARs, $2 = classes folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    [ "$2" != "$t/classes" ] && [ -e "$t/aar-files/main/$(basename "$f")" ] && continue
    d=$t/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
      # aapt 1 rejects the short form <id name="x"/>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
  done
}
unpack "$t/aar-files/main" "$t/classes"
unpack "$t/aar-files/test" "$t/test-classes"

# SQLite files: one .sql each under src/main/sql, made into assets
cp -r "$base/src/main/assets/." "$t/assets/"
for s in "$base"/src/main/sql/*.sql; do
  [ -e "$s" ] || continue
  db=$t/assets/$(basename "$s" .sql).db
  rm -f "$db"; (cd "$(dirname "$s")" && sqlite3 "$db" < "$s")
done

res=(); pkgs=()
for d in "$t"/aar-files/main/*.aar; do
  [ -e "$d" ] || continue
  d=$t/aar/$(basename "$d" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
pkgs+=(com.raldetia.scrollgalleryviewOld)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalnonex.Snow2day
P
