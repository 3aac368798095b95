#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes (test-only ones into target/test-classes) and
# makes R and target/resources.ap_ with aapt from the app's resources and the AARs' ones.
set -euo pipefail
cd "$(dirname "$0")"
res=() packages=()
unpack() { # $1 folder of AARs, $2 folder for their classes
    [ -d "$1" ] || return 0
    mkdir -p "$2"
    for aar in $(find "$1" -name '*.aar' | sort); do
        dir=target/aar-x/${aar#target/aar/}
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        if [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
}
unpack target/aar/main target/classes
unpack target/aar/test target/test-classes
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
