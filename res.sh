#!/bin/bash
# Run by the pom before compiling: unpacks the androidx AARs that Maven copied to target/aar (their
# classes go to target/classes), then one aapt run compiles the app's res/ with theirs into
# target/res.apk, which Robolectric loads, and makes the AARs' R classes.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/r
res=() packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id name=".."/> tag.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/res.apk -J target/r \
    --custom-package com.example.test_veb_view_1.aapt --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
