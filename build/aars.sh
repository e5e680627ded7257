#!/usr/bin/env bash
# Run by Maven at generate-sources: puts each AAR's classes on the class path (main AARs into
# target/classes, test-only ones into target/test-classes), then has Debian's aapt make R.java
# and the resource apk from the app's and the libraries' resources, for Robolectric.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"

# Unzips a jar into a folder; META-INF/services files are appended, not overwritten.
unjar() {
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" -d "$tmp"
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$2/META-INF/services"
    for f in "$tmp"/META-INF/services/*; do cat "$f" >> "$2/META-INF/services/$(basename "$f")"; done
    rm -r "$tmp/META-INF/services"
  fi
  cp -r "$tmp"/. "$2"/
  rm -rf "$tmp"
}

if [ ! -e "$T/aar-res/.done" ]; then
  for aar in $(find "$T/aar/test" -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    if [ -e "$T/aar/main/${aar#$T/aar/test/}" ]; then dest=$T/classes; else dest=$T/test-classes; fi
    work=$T/aar-res/$name
    mkdir -p "$work"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      if [ -e "$jar" ]; then unjar "$jar" "$dest"; fi
    done
    # aapt v1 reads no <id name=…/>, aapt2's short form.
    if [ -d "$work/res" ]; then
      grep -rl '<id name=' "$work/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    fi
  done
  touch "$T/aar-res/.done"
fi

# androidx.core uses android:lStar (API 31), unknown to Debian's framework-res: a tiny package
# "android" declares it with its real id.
lstar=$T/lstar
if [ ! -e "$lstar/lstar.apk" ]; then
  mkdir -p "$lstar/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
  cat > "$lstar/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"
fi

res=(-S src/main/res)
packages=()
for dir in "$T"/aar-res/*/; do
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$lstar/lstar.apk" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v 'entryCount\|entry count' || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalvomex.tv
PROPS
