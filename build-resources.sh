#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar/{main,test}:
# unpacks each AAR's classes.jar onto the class path (test-only ones into target/test-classes),
# compiles src/main/res with the main AARs' res/ into target/resources.ap_ (Robolectric reads it)
# and writes the R classes of the AAR packages. The app's own R.java stays the one in src/.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x flat generated-sources/r
mkdir -p aar-x flat generated-sources/r classes test-classes
links=()
pkgs=()
for aar in aar/main/*.aar aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in
        aar/test/*) [ -e "aar/main/$name.aar" ] && continue; out=test-classes ;;
        *) out=classes ;;
    esac
    unzip -q -o "$aar" -d "aar-x/$name"
    [ -f "aar-x/$name/classes.jar" ] && unzip -q -o "aar-x/$name/classes.jar" -d "$out"
    if [ "$out" = classes ] && [ -d "aar-x/$name/res" ]; then
        aapt2 compile --dir "aar-x/$name/res" -o "flat/$name.zip"
        links+=(-R "flat/$name.zip")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$name/AndroidManifest.xml" | head -1)")
    fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest ../src/main/AndroidManifest.xml -o resources.ap_ --auto-add-overlay \
    --java generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    "${links[@]}" -R flat/app.zip
rm -r generated-sources/r/com/syrarix
