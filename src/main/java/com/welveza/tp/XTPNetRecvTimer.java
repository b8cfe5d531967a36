/*
 * Watches the receive phase the same way: a single-thread scheduler ticks a static counter every
 * XTP_TIMER_INTERVAL milliseconds, and once it reaches 70 the task ends this timer and closes the
 * DM transport for app id 0 or the DL transport otherwise. Ending this timer also ends the send
 * and connect timers.
 */
package com.welveza.tp;

import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XTPInterface;
import com.sec.android.fotaprovider.common.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XTPNetRecvTimer implements XTPInterface, XDMInterface {	
	private static final int XTP_RECEIVE_TIMER = 70;
	private static int m_nAppId;

	private static ScheduledExecutorService recvSchedulExecutorService;
	private static XTPHttpRecvTimerTask m_TpRecvTimer;
	private static int m_nRecvCount;

	public XTPNetRecvTimer(int nAppId) {
		m_TpRecvTimer =	 new XTPHttpRecvTimerTask();
		recvSchedulExecutorService = Executors.newSingleThreadScheduledExecutor();
		xtpNetRecvStartTimer();
		// The first tick may already have run by here; it only counts, so the app id is read only
		// when the limit is hit.
		m_nAppId = nAppId;
	}

	private static void xtpNetRecvStartTimer() {
		recvSchedulExecutorService.scheduleAtFixedRate(m_TpRecvTimer, 0, XTP_TIMER_INTERVAL, TimeUnit.MILLISECONDS);
	}

	public static void xtpNetRecvEndTimer() {
		try {
			synchronized (XTPNetRecvTimer.class) {
				m_nRecvCount = 0;
				m_nAppId = 0;
				// A second call finds these fields null and returns before touching the other
				// timers.
				if (recvSchedulExecutorService == null || m_TpRecvTimer == null)
					return;

				recvSchedulExecutorService.shutdownNow();
				recvSchedulExecutorService = null;
				m_TpRecvTimer = null;
			}
			
	    	XTPNetSendTimer.xtpEndTimer();
	    	XTPNetConnectTimer.xtpNetConnEndTimer();
		} catch (Exception e) {
			Log.E(e.toString());
		}
	}

	private static class XTPHttpRecvTimerTask implements Runnable {
		@Override
		public void run() {
			if (m_nRecvCount >= XTP_RECEIVE_TIMER) {
				// ending the timer resets the app id, so keep it first
				int nAppId = m_nAppId;
				m_nRecvCount = 0;
				xtpNetRecvEndTimer();
				Log.I("===Receive Fail===");
				if (nAppId == 0)
					XDMDmUtils.getInstance().g_Task.xdmAgentDmTpClose();
				else
					XDMDmUtils.getInstance().g_Task.xdmAgentDlTpClose();
				return;
			}

			// Ticks 0, 1 and 2 pass without a log line; logging begins on the fourth run.
			if (m_nRecvCount > 2)
				Log.I("== recv Timer["+m_nRecvCount+"]");
			m_nRecvCount++;
		}
	}
}
