#!/bin/sh
# Builds the native folder that MarioBridge loads from: sh stubs/build.sh <folder> <MarioBridge.java>
# Debian's GLib family and json-glib are linked in; the engine's libraries are the stand-ins here.
set -e
out=$1
stubs=$(dirname "$0")
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
libdir=$(pkg-config --variable=libdir glib-2.0)
gcc -shared -fPIC -o "$out/libempty.so" "$stubs/empty.c"
gcc -shared -fPIC -o "$out/libmario.so" "$stubs/mario.c" -I"$jdk/include" -I"$jdk/include/linux" $(pkg-config --cflags --libs glib-2.0)
gcc -shared -fPIC -o "$out/libmariobridge.so" "$stubs/mariobridge.c" $(pkg-config --cflags --libs gobject-2.0 json-glib-1.0)
for name in $(grep -o '"lib[^"]*\.so"' "$2" | tr -d '"'); do
	case $name in
	libmario.so|libmariobridge.so) ;;
	libglib-2.0.so|libgmodule-2.0.so|libgthread-2.0.so|libgobject-2.0.so|libgio-2.0.so|libjson-glib-1.0.so)
		ln -sf "$libdir/$name" "$out/$name" ;;
	libcom_ericsson_gstandroidvideosrc.so) ln -sf libmario.so "$out/$name" ;;
	*) ln -sf libempty.so "$out/$name" ;;
	esac
done
