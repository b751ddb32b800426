#!/bin/sh
# Unpacks the AAR dependencies onto the class path, merges their manifests into the app's and
# runs Debian's aapt to write R (for the app and each library package) and resources.ap_.
# Also makes the stub server's key pair and trust store when they are absent.
set -e
BASE="$1"
TARGET="$2"
OUT="$TARGET/aapt"
GEN="$TARGET/generated-sources/aapt"
mkdir -p "$OUT/aar" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

RES_ARGS=""
PACKAGES=""
APPS="$OUT/applications.xml"
: > "$APPS"
for kind in main test; do
  [ -d "$TARGET/aar/$kind" ] || continue
  if [ "$kind" = main ]; then CLASSES="$TARGET/classes"; else CLASSES="$TARGET/test-classes"; fi
  find "$TARGET/aar/$kind" -name '*.aar' | sort > "$OUT/$kind.list"
  while IFS= read -r aar; do
    name=$(basename "$aar" .aar)
    dir="$OUT/aar/$kind/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$CLASSES"
    if [ -d "$dir/libs" ]; then
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$CLASSES"; done
    fi
    [ "$kind" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS="$RES_ARGS|$dir/res"
      PACKAGES="${PACKAGES:+$PACKAGES:}$pkg"
    fi
    # the children of the library's <application>, with names made absolute
    python3 - "$dir/AndroidManifest.xml" "$pkg" >> "$APPS" <<'PY'
import re, sys
text = open(sys.argv[1], encoding="utf-8").read()
pkg = sys.argv[2]
m = re.search(r"<application[^>]*?(?<!/)>(.*?)</application>", text, re.S)
if m:
    body = m.group(1).replace("${applicationId}", "com.cynoro.cynoro2")
    body = re.sub(r'\s+tools:[A-Za-z]+="[^"]*"', "", body)
    body = re.sub(r'android:name="\.', 'android:name="' + pkg + '.', body)
    print(body)
PY
  done < "$OUT/$kind.list"
done

python3 - "$BASE/src/main/AndroidManifest.xml" "$APPS" "$OUT/AndroidManifest.xml" <<'PY'
import sys
manifest = open(sys.argv[1], encoding="utf-8").read()
apps = open(sys.argv[2], encoding="utf-8").read()
i = manifest.rindex("</application>")
open(sys.argv[3], "w", encoding="utf-8").write(manifest[:i] + apps + manifest[i:])
PY

OLDIFS="$IFS"; IFS="|"
set -- $RES_ARGS
IFS="$OLDIFS"
S_ARGS=""
for r in "$@"; do [ -n "$r" ] && S_ARGS="$S_ARGS -S $r"; done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$OUT/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$BASE/src/main/res" $S_ARGS \
  --extra-packages "$PACKAGES" \
  -J "$GEN" -F "$OUT/resources.ap_"

STUBS="$BASE/stubs"
if [ ! -f "$STUBS/truststore.jks" ]; then
  rm -f "$STUBS/keystore.jks" "$OUT/stub.cer"
  hosts=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$STUBS/hosts")
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=portal.example" \
    -ext "SAN=$hosts" -keystore "$STUBS/keystore.jks" -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias stub -keystore "$STUBS/keystore.jks" -storepass changeit -file "$OUT/stub.cer"
  keytool -importcert -alias stub -file "$OUT/stub.cer" -keystore "$STUBS/truststore.jks" -storepass changeit -noprompt
fi

# the hosts file the JVM reads instead of DNS: every portal host on this machine (STUB_ADDR to pick the address)
sed "s/^127\.0\.0\.1 /${STUB_ADDR:-127.0.0.1} /" "$STUBS/hosts" > "$TARGET/hosts"
