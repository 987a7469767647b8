package mxb.projects.wsagenda.services;

/**
 * Holds the next alarm time and the ids that identify it.
 */
public class NextAlarm
{
	/**
	 * millis time of next (correct and upcoming) alarm
	 */
	public long alarmTimeMillis;

	public String alarmType;

	/**
	 * info of alarm
	 */
	public int notaId;
	public int turnoId;
	public int turnoAlarmId;
	public int giornoId;

	public NextAlarm()
	{
		// -1 falls into MyStartServiceReceiver's negative case, a 10-second retry.
		this.alarmTimeMillis = -1;
		this.alarmType = "";
		this.notaId = 0;
		this.turnoId = 0;
		this.turnoAlarmId = 0;
		this.giornoId = 0;
	}
}
