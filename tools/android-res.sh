#!/usr/bin/env bash
# AARs -> target/classes (classes.jar, libs/*.jar) + aapt -> R.java for the app, every AAR package and
# com.zalvomex.insidechat, and target/resources.ap_ for Robolectric.
set -euo pipefail
BASE=$1; BUILD=$2
LIST=$BUILD/aar-deps.txt; AARS=$BUILD/aars; GEN=$BUILD/generated-sources/aapt; CLASSES=$BUILD/classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$CLASSES"
res_args=(-S "$BASE/src/main/res")
pkgs=(com.zalvomex.insidechat)
grep -oE ':[^: ]+\.aar' "$LIST" | sed 's/^://' > "$BUILD/aar-files.txt" || true
# exit code 11 = "an -x pattern matched nothing", which is fine
unjar() { unzip -qq -o "$1" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? -eq 11 ]; }
n=0
while read -r aar; do
  n=$((n+1)); d=$AARS/$(printf '%03d' $n)-$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # -v30+ dirs use API 30+ framework symbols that the Debian framework-res lacks
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    # AAPT2-only syntax -> aapt v1: <id name>, re-declared android: attr formats, <dimen>30%</dimen>
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
      s{<dimen\s+name="([^"]+)">(\s*-?[0-9.]+%p?\s*)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    ' {} +
    # forward references "@id/x" (AAPT2 allows them) -> "@+id/x"
    find "$d/res" -name '*.xml' -not -path '*/values*/*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done < "$BUILD/aar-files.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: ${#res_args[@]} res args, extra packages: $extra"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} -J "$GEN" -F "$BUILD/resources.ap_"
