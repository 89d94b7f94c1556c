#!/bin/sh
# Stand-in for Briverix's content server (outside code): makes the five zips that
# com.briverix.content.ContentDownloader fetches from its baseUrl, in the layout its unpackContent
# expects (flat entries): faces and Album photos (real JPEGs made with ImageMagick), the loose
# slideshow_audio.mp4 (real AAC audio made with Debian's ffmpeg), and personal media sized so that
# the unpacked content folder (PersonalMedia is unpacked twice) totals 400 MiB, inside the window
# that SetupTask.isContentInstalled and ContentDownloadTask.isContentValid check.
# The names are those of R.array.faces_file_list, album_file_list and personal_media_file_list.
# Usage: stubs/content/make_content.sh [OUTDIR]   (default target/content-server/www; never committed)
# Needs python3, /usr/bin/convert (imagemagick) and ffmpeg.
set -eu
root=$(cd "$(dirname "$0")/../.." && pwd)
out=${1:-$root/target/content-server/www}
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
mkdir -p "$out" "$work/faces" "$work/Album" "$work/PersonalMedia" "$work/files"

photo() { # photo FILE SEED WIDTHxHEIGHT
	/usr/bin/convert -size "$3" -seed "$2" plasma:fractal -blur 0x2 -quality 88 "$1"
}
seed=1
for name in couplemountain daddaughter dolphins familyincar familyonbeach ladyforeground tower; do
	photo "$work/faces/$name.jpg" $seed 1280x960; seed=$((seed + 1))
done
for n in 01 02 03 04 05 06 07 08 09 10 11 12; do
	photo "$work/Album/album$n.jpg" $seed 1600x1200; seed=$((seed + 1))
done
ffmpeg -v error -y -f lavfi -i "sine=frequency=440:duration=30" -f lavfi -i "sine=frequency=660:duration=30" \
	-filter_complex amix=inputs=2 -c:a aac -b:a 80k "$work/files/slideshow_audio.mp4"

printf 'Shopping list\nCall the dentist\nBook the train to the coast\n' > "$work/PersonalMedia/notes.txt"
photo "$work/PersonalMedia/portrait.jpg" $seed 1024x768
bytes() { du -cb "$@" | tail -1 | cut -f1; }
fixed=$(bytes "$work/faces" "$work/Album" "$work/files")
media=$(bytes "$work/PersonalMedia")
filler=$(( (400 * 1048576 - fixed) / 2 - media ))
head -c "$filler" /dev/zero > "$work/PersonalMedia/media_archive.bin"

zipdir() { # zipdir ZIP DIR: flat entries, one per file
	rm -f "$out/$1"
	(cd "$2" && python3 -m zipfile -c "$out/$1" *)
}
zipdir XPRTContentfaces.zip "$work/faces"
zipdir XPRTContentAlbum.zip "$work/Album"
zipdir XPRTContentPersonalMedia.zip "$work/PersonalMedia"
zipdir XPRTContentfiles.zip "$work/files"
rm -f "$out/XPRTContentfilesforvideo.zip"
python3 -m zipfile -c "$out/XPRTContentfilesforvideo.zip"
ls -l "$out"
