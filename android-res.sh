#!/bin/sh
# Android resources and AARs for a Maven build. Run by exec-maven-plugin (phase generate-sources)
# from the project folder:   sh android-res.sh <framework resources for aapt -I> [build folder]
# Needs: aapt, unzip, sed (Debian: apt-get install aapt unzip).
# In:  target/aar/main/*.aar  compile/runtime-scope AARs (copied there by maven-dependency-plugin)
#      target/aar/test/*.aar  test-only AARs (androidx.test:monitor, ...)
# Out: target/classes, target/test-classes  classes.jar (and libs/*.jar) of each AAR, unpacked
#      target/generated-sources/r           R.java of the app and of every library package
#      target/resources.ap_                 compiled resources + assets (Robolectric reads it)
set -eu
FRAMEWORK=$1
T=${2:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  if [ -f "$aar" ]; then rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"; fi
done

# 1. Library classes onto the class path: Maven puts no AAR there.
for jar in $T/aar/main/*/classes.jar $T/aar/main/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
done
for jar in $T/aar/test/*/classes.jar $T/aar/test/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/test-classes; fi
done

# 2. Library res/ folders were written for aapt2; rewrite the few forms aapt (v1) rejects.
RES="-S src/main/res"
PKGS=""
for lib in $T/aar/main/*/; do
  [ -d "$lib/res" ] || continue
  # <id name="x"/> -> <item type="id" name="x"/>;  format= on an android: attr (aapt reads it as
  # a redefinition) dropped;  <dimen>30%</dimen> -> fraction item
  find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # "@id/x" before the "@+id/x" that declares it (material layouts): aapt needs "@+id/x"
  find "$lib/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # <macro name="x">v</macro> (material 1.9+): replace each @macro/x by v, drop the macros
  # (find: an AAR's res/ may have no values folder, e.g. installreferrer)
  find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -n -E \
    's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^A-Za-z0-9_])|\2\\1|g#p' {} + > $T/aar/macros.sed
  if [ -s $T/aar/macros.sed ]; then
    echo '/<macro name=/d' >> $T/aar/macros.sed
    grep -rlE '@macro/|<macro ' "$lib/res" | xargs sed -i -E -f $T/aar/macros.sed
  fi
  RES="$RES -S $lib/res"
  PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)"
done

# 3. One aapt run: R.java for the app and (--extra-packages) for every library, and the resource
#    APK. The app's res/ comes first, so it overrides library resources of the same name.
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" $RES $ASSETS \
  --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
