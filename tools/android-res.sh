#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project root, after
# maven-dependency-plugin copied every AAR (direct + transitive) to target/aar/ and the
# jetifier to target/jetifier/.
#  1. jetifies the support-library AARs (SmartRefreshLayout), unzips each AAR to target/aar/<name>/,
#     its classes.jar + libs/*.jar into target/classes
#  2. aapt (Debian, v1, API-29 framework): R.java for the app and every AAR package into
#     target/generated-sources/r, all resources into target/resources.apk
#  3. writes com/android/tools/test_config.properties: Robolectric loads that apk (binary resources)
set -euo pipefail
bash tools/install-deps.sh
T=target
old=()
for aar in $T/aar/io.github.scwang90.*.aar; do
  if [ ! -f "$aar.jetified" ]; then old+=("$aar" "$aar.tmp.aar"); fi
done
if [ ${#old[@]} -gt 0 ]; then
  java -cp "$T/jetifier/*" tools/Jetify.java "${old[@]}"
  for ((i = 0; i < ${#old[@]}; i += 2)); do
    mv "${old[i+1]}" "${old[i]}"; touch "${old[i]}.jetified"
  done
fi
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # aapt 1 has no <id name="x"/> (aapt2 shorthand): write <item name="x" type="id"/>.
    # API-29 framework-res has no android:lStar (androidx.core >= 1.7): declare a local attr
    # "android_lStar" instead; R.styleable.ColorStateListItem_android_lStar keeps its name.
    # aapt 1 takes a format on a framework attr (constraintlayout's styleables) as a redefinition: dropped.
    # aapt 1 takes no fraction in <dimen> (material's "30%" corner sizes): the same as a fraction <item>.
    # aapt 1 knows an id in a layout only after its @+id: material's layouts name some before, so "@+id" there.
    # Folders for API 30+ (material's -v31 dynamic colours) name framework resources it lacks: dropped.
    if [ -d "$d/res" ]; then
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$T/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
