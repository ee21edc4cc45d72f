# Run by Maven (generate-sources): explodes the AARs and runs Debian's aapt.
# Args: JAVA_HOME, framework-res.apk.
set -e
JAR="$1/bin/jar"; FRAMEWORK="$2"; T=target; A=$T/android; B=$(pwd)
# Each AAR is exploded once ('mvn clean' after changing versions); its res/ is made digestible by aapt v1:
# <id name=x/> -> <item type="id">; no format= on android: attrs; android:lStar (API 31) -> local attr.
# classes.jar -> target/classes (test AARs -> target/aar-test-classes)
for kind in main test; do
  for f in $T/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$kind/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"; (cd "$d" && "$JAR" xf "$B/$f")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    out=$T/classes; [ $kind = test ] && out=$T/aar-test-classes
    mkdir -p $out
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd $out && "$JAR" xf "$B/$j"); fi
    done
  done
done
# R.java for the app and every AAR package; resources.ap_ holds resources.arsc, compiled xml and all assets
rm -rf $A/assets; mkdir -p $A/assets $T/generated-sources/r
S=""; P=""
for d in $T/aar/main/*; do
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $A/assets/; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
cp -r src/main/assets/. $A/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A $A/assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $A/resources.ap_ \
  --extra-packages "$(echo "$P" | cut -c2-)"
