package com.welveza.tp;

import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XTPInterface;
import com.sec.android.fotaprovider.common.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Send watchdog: ticks once a second and closes the transport after 60 ticks unless ended first. State is static
 * and shared, as in XTPNetConnectTimer and XTPNetRecvTimer.
 */
public class XTPNetSendTimer implements XTPInterface, XDMInterface {
	private static final int XTP_SEND_TIMER = XTP_SEND_TIME_OUT / XTP_TIMER_INTERVAL;
	private static int m_nAppId;

	private static ScheduledExecutorService sendScheduledExecutorService;
	private static XTPHttpSendTimerTask m_TpSendTimer;
	private static int m_nSendCount;

	public XTPNetSendTimer(int nAppId) {
		m_TpSendTimer = new XTPHttpSendTimerTask();
		sendScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		sendScheduledExecutorService.scheduleAtFixedRate(m_TpSendTimer, 0, XTP_TIMER_INTERVAL, TimeUnit.MILLISECONDS);
		m_nAppId = nAppId;
	}

	synchronized public static void xtpEndTimer() {
		try {
			m_nSendCount = 0;
			m_nAppId = 0;
			if (sendScheduledExecutorService == null || m_TpSendTimer == null)
				return;

			sendScheduledExecutorService.shutdownNow();
			// Nulled before the cross calls, which call back here and must stop at the null check.
			sendScheduledExecutorService = null;
			m_TpSendTimer = null;

			XTPNetRecvTimer.xtpNetRecvEndTimer();
			XTPNetConnectTimer.xtpNetConnEndTimer();
		} catch (Exception e) {
			Log.E(e.toString());
		}
	}

	private static class XTPHttpSendTimerTask implements Runnable {
		@Override
		public void run() {
			if (m_nSendCount >= XTP_SEND_TIMER) {
				int nAppId = m_nAppId;
				m_nSendCount = 0;
				xtpEndTimer();
				Log.I("===Send Fail===");
				if (nAppId == 0)
					XDMDmUtils.getInstance().g_Task.xdmAgentDmTpClose();
				else
					XDMDmUtils.getInstance().g_Task.xdmAgentDlTpClose();
				return;
			}
			m_nSendCount++;
		}
	}
}
