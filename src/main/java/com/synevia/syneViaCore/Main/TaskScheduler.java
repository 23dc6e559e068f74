/*
 * Schedules named functions on one shared single-thread scheduled executor, either daily at a
 * local clock time or every minute, wrapping each in DailyTask or MinuteTask. With one thread,
 * tasks run one at a time, and a long task delays the others.
 */
package com.synevia.syneViaCore.Main;

import com.synevia.syneViaCore.connection.Log;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler {
	
	private final static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	public static void scheduleDaily(String timeHHMMSS, String functionName) {
		
		try {
			
			  // Scheduled date is today
			LocalDate date = LocalDate.now();
			
			LocalTime localTimeScheduled = LocalTime.parse(timeHHMMSS);
			
			LocalTime localNow = LocalTime.now();
			
			boolean happenedToday = false;
			
			// Passed means strictly later to the second: now 14:30:10 against 14:30:05 moves the
			// run to tomorrow, while an equal second keeps today and gives a zero delay.
			if (localNow.getHour() > localTimeScheduled.getHour())
				happenedToday = true;
			else if (localNow.getHour() == localTimeScheduled.getHour() && localNow.getMinute() > localTimeScheduled.getMinute())
				happenedToday = true;
			else if (localNow.getHour() == localTimeScheduled.getHour() && localNow.getMinute() == localTimeScheduled.getMinute() && localNow.getSecond() > localTimeScheduled.getSecond())
				happenedToday = true;
			
			// Scheduled time already passed today, schedule for tomorrow:
			if (happenedToday)
				date = date.plusDays(1);
			
			LocalDateTime scheduledTime = LocalDateTime.of(date, localTimeScheduled);
			
			Log.logSystem("Scheduler set for:"+scheduledTime);
			
			// Both times are read as UTC, so the offset cancels and the delay is the local
			// difference in whole seconds.
			Instant scheduledMoment = scheduledTime.toInstant(ZoneOffset.UTC);
			
			Instant now = java.time.LocalDateTime.now().toInstant(ZoneOffset.UTC);
			
			Duration duration = Duration.between(now, scheduledMoment);
			
			long initialDelay = duration.getSeconds();
			
			// The period is a fixed 86400 seconds, so a clock change such as daylight saving
			// shifts the local run time.
			executor.scheduleAtFixedRate(new DailyTask(functionName),  initialDelay , 60*60* 24, TimeUnit.SECONDS);
			
		} catch (Exception e) {
			Log.logSystem ("Error parsing date format for scheduler. format must be HH:mm:ss");
				
			if (Functions.isTransmissionTrace())
				e.printStackTrace();
		}

	}
	
	public static void scheduleEveryMinute(String functionName) {
		
		try {
			
			// The initial delay 60*60*0 is zero, so the first run happens at once.
			executor.scheduleAtFixedRate(new MinuteTask(functionName), 60*60*0,  60, TimeUnit.SECONDS);
			
			
		} catch (Exception e) {
			Log.logSystem ("Error parsing date format for scheduler. format must be HH:mm:ss");
				
			if (Functions.isTransmissionTrace())
				e.printStackTrace();
		}
	}

}
