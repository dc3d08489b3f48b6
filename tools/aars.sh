#!/bin/bash
# Unpacks the AAR dependencies that Maven leaves off the class path into target/classes, and makes
# R for the app and each AAR package with Debian's aapt (resources in target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
aars=target/aars
rm -rf $aars target/r
mkdir -p $aars target/classes target/r
res=()
packages=()
for aar in $(sed -n 's/^[^=]*=//p' target/aars.properties | grep '\.aar$' | sort -u); do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects the <id name="..."/> shorthand.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
