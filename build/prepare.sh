#!/usr/bin/env bash
# Run by the pom in generate-sources. Unpacks the AARs that Maven copied to target/aar (the app's) and
# target/test-aar (those the tests add), puts their classes on the class path, links the app's and the libraries'
# resources with aapt into R and the resource package that Robolectric reads, and stages src/main/java into
# target/staged-java less the files that build/left-out.txt lists.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar $t/test-aar

# classes: the app's AARs go to target/classes, an AAR that only the tests bring to target/test-classes
for f in $t/aar/*.aar $t/test-aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  dest=$t/classes
  [[ $f == $t/test-aar/* ]] && { [ -f "$t/aar/$(basename "$f")" ] && continue; dest=$t/test-classes; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
done

# resources: aapt 1 rejects <id name="x"/> in values files, so each library's res/ is copied with those rewritten
rm -rf $t/aar-res
res=(-S src/main/res)
packages=()
for d in $t/aar/*/; do
  n=$(basename "$d")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  mkdir -p $t/aar-res/$n
  cp -r "$d/res" $t/aar-res/$n/
  find $t/aar-res/$n/res -path '*/values*/*.xml' -exec sed -i -E \
    's#<id name="([^"]+)"[^/>]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[^>]*></id>#<item type="id" name="\1"/>#g' {} +
  res+=(-S $t/aar-res/$n/res)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/mibandmaster.ap_ 2>&1 | { grep -v 'nothing matches overlay' || true; }

# Robolectric reads the resources and the manifest through this file on the test class path
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/mibandmaster.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=evmero.mibandmaster
PROPS

# sources: the build compiles the staged copy, so that javac cannot reach a left-out file through its source path
rm -rf $t/staged-java
cp -r src/main/java $t/staged-java
{ grep -v '^\s*#' build/left-out.txt || true; } | sed '/^\s*$/d' | (cd $t/staged-java && xargs -r rm -f --)
