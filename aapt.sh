#!/bin/bash
# Links the app's and its AARs' resources with Debian's aapt into target/resources.ap_ and writes R.
# Each AAR's classes.jar is unpacked into target/classes so that it is on the compile and test class path.
set -e
cd "$(dirname "$0")"
t=target/aar
for a in $t/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes -x 'META-INF/*'
done
# what Debian's aapt (aapt 1) can't read in AAR resources
for f in $(grep -rl '<id name' $t/*/res/values* 2>/dev/null); do sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' $f; done
for f in $(grep -rl 'name="android:' $t/*/res/values* 2>/dev/null); do sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $f; done
find $t -path '*res/layout*' -name '*.xml' | xargs -r sed -i 's/"@id\//"@+id\//g'
# androidx.core 1.9 (for activity 1.7) names the API 31 attr android:lStar, which Debian's framework-res
# lacks: it is left out of the link and put back into the generated R below (0x01010647, after android:alpha)
sed -i '/<attr name="android:lStar"\/>/d' $t/*/res/values/values.xml
S=; P=
for d in $t/*/; do d=${d%/}
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
# the project's own library packages that name R unqualified get an R of their own, as Android library modules do
EXTRA_PACKAGES=app.contact:app.media:se.evrivik.lib.common:se.evrivik.lib.common.widget:se.evrivik.lib.ev_charger:se.evrivik.lib.geo:se.evrivik.lib.mapfragment:se.evrivik.lib.mfr.widget:se.evrivik.lib.scanner
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages ${P#:}:$EXTRA_PACKAGES
for f in $(grep -rl 'ColorStateListItem = {' target/generated-sources/r); do
  sed -i -e 's/0x010101a5, 0x0101031f, \(0x7f[0-9a-f]*\), \(0x7f[0-9a-f]*\)/0x010101a5, 0x0101031f, 0x01010647, \1, \2/' \
    -e 's/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/' \
    -e 's/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4; public static final int ColorStateListItem_android_lStar = 2;/' $f
done
