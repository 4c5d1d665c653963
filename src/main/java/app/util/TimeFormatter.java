/*
 * Formats seconds, byte counts and milliseconds as display strings.
 */
package app.util;

public class TimeFormatter {

	/**
	 * Takes seconds: 3725 gives hour 1, minute 2, second 5, so "1h 2m 05s"; below an hour the hour
	 * part is left out.
	 */
	public String formatDuration(long duration) {

		int hour = (int) (duration / 3600);
		int minute = (int) (duration % 3600) / 60;
		int second = (int) (duration % 3600) % 60;

		String hourStr = "";
		if (hour > 0) {
			hourStr = hour + "h ";
		}
		String minuteStr = minute + "m ";
		String secondStr = second < 10 ? "0" + second : second + "";
		return hourStr + minuteStr + secondStr + "s";
	}

	public String formatFileSize(Long size) {
		// Uses the default locale, so 1572864 bytes gives "1.50 Mb" or "1,50 Mb".
		return String.format("%.02f Mb", size * 1.0f / 1024 / 1024);
	}

	/**
	 * Takes milliseconds: 3725000 gives "1:2:05", and minutes are not zero-padded.
	 */
	public String formatClock(long time) {
		int minute = (int) (time % (60 * 60 * 1000)) / (60 * 1000);
		int second = (int) (time % (60 * 1000) / 1000);
		int hours = (int) (time / (60 * 60 * 1000));

		return (hours > 0 ? hours + ":" : "") + minute + ":" + (second < 10 ? "0" + second : "" + second);
	}
}
