#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test), puts their classes on the class path
# (target/classes, target/test-classes), and compiles the app's res with every AAR's res through Debian's
# aapt 1: R.java for the app and each AAR package into target/generated-sources/r, resources into
# target/resources.ap_ (Robolectric reads it through test_config.properties).
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"

unpack() { # aar-file dir classes-dir
  local aar="$1" dir="$2" classes="$3"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt 1 doesn't know the <id name=".."/> tag of newer AARs.
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' || true
    fi
    if [ -f "$dir/classes.jar" ]; then
      mkdir -p "$classes" && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    fi
    touch "$dir/.done"
  fi
}

mkdir -p "$target/classes" "$target/test-classes"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$target/aar/$(basename "$aar" .aar)" "$target/classes"
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  [ -f "$target/aar/$name.aar" ] && continue
  unpack "$aar" "$target/aar-test/$name" "$target/test-classes"
done

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -d "$dir/res" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
