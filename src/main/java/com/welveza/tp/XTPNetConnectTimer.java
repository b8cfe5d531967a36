/*
 * Runs a watchdog for a transport connect attempt: the constructor starts a single-thread
 * scheduler that ticks a counter every XTP_TIMER_INTERVAL milliseconds, and after 70 ticks the
 * task stops itself and closes the DM or DL transport. All state is static, so one connect timer
 * is tracked at a time. Ending it also ends the receive and send timers.
 */
package com.welveza.tp;

import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XTPInterface;
import com.sec.android.fotaprovider.common.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XTPNetConnectTimer implements XTPInterface, XDMInterface {	
	private static final int XTP_CONNECT_TIMER = 70;

    private static ScheduledExecutorService tpNetScheduledExecutorService;
    private static XTPHttpConnectTimerTask m_TpConnectTimer;
	private static int m_nConnectCount;
	private static int m_nAppId;

	public XTPNetConnectTimer(int nAppId) {
		tpNetScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		m_TpConnectTimer = new XTPHttpConnectTimerTask();
		xtpNetConnStartTimer();
		m_nAppId = nAppId;
	}

	private static void xtpNetConnStartTimer() {
		// With an initial delay of 0 the first tick runs at once; counts 0 to 69 are each
		// incremented, so the close happens on the 71st run, about 70 intervals after start.
		tpNetScheduledExecutorService.scheduleAtFixedRate(m_TpConnectTimer, 0, XTP_TIMER_INTERVAL, TimeUnit.MILLISECONDS);        
	}

	public static void xtpNetConnEndTimer() {
		try {
			synchronized (XTPNetConnectTimer.class) {
				m_nConnectCount = 0;
				m_nAppId = 0;
				// Returning here once already ended is what stops the mutual calls with
				// XTPNetRecvTimer.xtpNetRecvEndTimer from repeating.
				if (tpNetScheduledExecutorService == null || m_TpConnectTimer == null)
					return;

				Log.I("== endTimer(connect)");
				tpNetScheduledExecutorService.shutdownNow();
				tpNetScheduledExecutorService = null;
		    	m_TpConnectTimer = null;
			}
			
	    	XTPNetRecvTimer.xtpNetRecvEndTimer();
	    	XTPNetSendTimer.xtpEndTimer();
		} catch (Exception e) {
			Log.E(e.toString());
		}
	}

	private static class XTPHttpConnectTimerTask implements Runnable {
		@Override
		public void run() {
			if (m_nConnectCount >= XTP_CONNECT_TIMER) {
				// ending the timer resets the app id, so keep it first
				int nAppId = m_nAppId;
				m_nConnectCount = 0;
				xtpNetConnEndTimer();
				Log.I("===Connect Fail===");
				if (nAppId == 0)
					XDMDmUtils.getInstance().g_Task.xdmAgentDmTpClose();
				else
					XDMDmUtils.getInstance().g_Task.xdmAgentDlTpClose();
				return;
			}
			
			Log.I("== Connect Timer["+m_nConnectCount+"]");
			m_nConnectCount++;
        }
	}
}
