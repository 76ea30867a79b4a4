# Build preparation, run by Maven at generate-sources: stages the sources that are built (src/main/java and stubs/,
# less the files listed in not-built.txt), unpacks the AARs' classes, and builds R and the resource APK with aapt.
set -e
T=target
rm -rf $T/stage $T/gen $T/ex; mkdir -p $T/stage $T/gen $T/ex $T/classes $T/test-classes/com/android/tools
cp -r src/main/java/. $T/stage/
for d in stubs/*/; do [ -d "$d" ] && cp -r "$d". $T/stage/; done
grep -vE '^\s*(#|$)' not-built.txt | sed 's#^src/main/java/##' | (cd $T/stage && xargs -r rm -f)
# classes left from an earlier build of a file that is now out would hide its callers' errors
grep -vE '^\s*(#|$)' not-built.txt | sed 's#^src/main/java/##; s#\.\(kt\|java\)$##' | while read c; do rm -f $T/classes/$c.class $T/classes/$c\$*.class $T/classes/${c}Kt.class $T/classes/${c}Kt\$*.class; done
for f in $T/aar/*.aar; do n=$(basename $f .aar); mkdir -p $T/ex/$n; (cd $T/ex/$n && unzip -qo ../../../$f)
  for j in $T/ex/$n/classes.jar $T/ex/$n/libs/*.jar; do if [ -f "$j" ]; then (cd $T/classes && unzip -qo ../../$j); fi; done; done
for f in $T/aar-all/*.aar; do if [ ! -f $T/aar/$(basename $f) ]; then
  (cd $T/test-classes && unzip -p ../../$f classes.jar > ../t.jar && unzip -qo ../t.jar); fi; done
find $T/classes/META-INF -type f ! -name "*.kotlin_module" -delete; rm -rf $T/test-classes/META-INF
find $T/ex -name "*.xml" -path "*values*" | xargs sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
# aapt (API 29) wants ids declared before use and android: attrs in styleables without a format
find $T/ex -name "*.xml" -path "*values*" | xargs sed -i -E 's#<attr format="[a-z|]+" name="(android:[^"]+)"/>#<attr name="\1"/>#g'
find $T/ex -name "*.xml" -path "*/layout*" | xargs sed -i -E 's#"@id/#"@+id/#g'
S=""; P="com.ixtavan.tata.message:com.ixtavan.tata.common:com.ixtavan.tata.library:com.ixtavan.ei.library:com.netease.yunxin.kit.roomkit:com.baijiahulian.pay.sdk"
# the old support libraries (ARouter and SmartRefreshLayout call them) give classes only: their resources repeat androidx.core's
for d in $T/ex/*; do if [ -d $d/res ] && [[ $d != */support-* ]]; then S="$S -S $d/res"; P="$P:$(grep -oE 'package="[^"]+"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/res.ap_ --extra-packages $P
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.ap_
android_custom_package=com.ixratro.aigcstar.tata
P
