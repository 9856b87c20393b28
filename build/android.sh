#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar, puts their classes on the class
# path, and runs Debian's aapt over the app's and the libraries' resources: it writes the R
# classes (target/generated-sources/r) and the resource apk Robolectric loads (target/resources.ap_).
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"
resdirs=()
packages=(com.module com.common.module)

# unpack NAME.aar into $unpacked/NAME and its jars into the given class folder
unpack() {
  local aar=$1 classes=$2 dir
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects some forms that newer AAR tools write
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/test-classes"
done

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.b01t.textreader$' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$target/assets" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
