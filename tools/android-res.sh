#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars*, puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs), compiles the app's res with theirs
# through Debian's aapt into one resource table, writes R for the app's packages (aapt) and for
# each library package (tools/RGen.java, from the AAR's R.txt), and points Robolectric at the table.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/android
R_OUT=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose code reads the app's R (full R with the app's ids).
APP_PACKAGES=cn.valmeno.xrb.board.ui:cn.valmeno.xrb.base.ui:cn.valmeno.xrb.mine:cn.valmeno.xrb.login.ui:cn.valmeno.xrb.notification:cn.valmeno.xrb.push.service:cn.valmeno.xrb.webview:im.valmeno.album:im.valmeno.permission:cn.valmeno.lib.open.login:com.qmuiteam.qmui.arch

rm -rf "$A" "$R_OUT"
mkdir -p "$A/aar" "$A/gen" "$R_OUT" "$T/classes" "$T/test-classes"

RES_ARGS=()
LIBS=()
unpack() { # aar, class output dir
  local name d
  name=$(basename "$1" .aar)
  d="$A/aar/$name"
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2" 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 fix-ups: API 30+ qualifiers (framework-res is API 29), aapt2-only syntax.
    find "$d/res" -maxdepth 1 -type d | perl -ne 'chomp; print "$_\0" if /-v(\d+)(-|$)/ && $1 >= 30' | xargs -0 -r rm -rf
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g;
      s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g;
      s/<id\s+name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<dimen\s+name="([^"]*)">([-0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
      s/<attr\s+name="android:lStar"\s*\/>//g;
      my %m; while (/<macro\s+name="([^"]*)">(.*?)<\/macro>/sg) { $m{$1} = $2 }
      for (1..5) { s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
      s/\s*<macro\s+name="[^"]*">.*?<\/macro>//sg;'
    find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    RES_ARGS+=(-S "$d/res")
  fi
  LIBS+=("$d")
}
for aar in "$T"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/classes"; done
# ARouter was built against the support library; point it at AndroidX as Jetifier would.
java tools/Jetify.java "$T/classes/com/alibaba/android/arouter"
for aar in "$T"/aars-test/*.aar; do [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] && unpack "$aar" "$T/test-classes"; done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$A/gen" --extra-packages "$APP_PACKAGES" \
  --output-text-symbols "$A" -F "$A/resources.ap_"
cp -r "$A/gen/." "$R_OUT/"

java tools/RGen.java "$A/R.txt" "$R_OUT" "com.cisdi.banli:$APP_PACKAGES" "${LIBS[@]}"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=com.cisdi.banli
PROPS
