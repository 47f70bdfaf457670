# Unpacks the support-library AARs onto the class path and makes R (and resources.ap_) with Debian's aapt.
# Run by the build in app/target; $1 is the app module's folder.
set -e
B=$1
mkdir -p classes test-classes generated-sources/r
S=''; P=''
for a in aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  [ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar)
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    P="$P:$p"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M $B/src/main/AndroidManifest.xml -S $B/src/main/res $S -A $B/src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
rm -f generated-sources/r/com/fennolix/droid20/nitroid/Manifest.java
for a in test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $a) classes.jar)
  (cd test-classes && jar xf ../$d/classes.jar)
done
