#!/usr/bin/env bash
# Unpacks the libraries' AARs (classes into target/classes, res for aapt2), then links the app's,
# the stand-ins' and the libraries' resources with Debian's aapt2 against framework-res.apk: R classes
# for the app and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/generated-sources/r $T/classes $T/test-classes
# Test-only AARs (androidx.test's monitor for Robolectric) go to the test classes alone.
for aar in $T/test-aars/*.aar; do
  [ -f $T/aars/$(basename "$aar") ] && continue
  unzip -qo "$aar" classes.jar -d $T/aar/test && unzip -qo $T/aar/test/classes.jar -d $T/test-classes -x 'META-INF/*'
done
overlays=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    overlays+=(-R $T/flat/$name.zip)
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# The stand-ins in stubs/android refer to their own R classes, by the package that imports them.
for pkg in $(grep -rhoE '^import [a-z0-9_.]+\.R;' stubs/android/java 2>/dev/null | sed 's/import \(.*\)\.R;/\1/' | sort -u); do
  packages+=("$pkg")
done
if [ -d stubs/android/res ]; then
  aapt2 compile --dir stubs/android/res -o $T/flat/stubs.zip
  overlays+=(-R $T/flat/stubs.zip)
fi
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R $T/flat/app.zip --java $T/generated-sources/r --extra-packages "$extra" \
  --no-version-vectors -o $T/resources.ap_
