package com.dorvenex.launchpad;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Swing window where each button calls one ILaunchPadProxy method and reports the returned code in
 * a dialog.
 */
public class Test {

	/**
	 * Stays null until main assigns it, so every handler relies on main having set it first.
	 */
	public ILaunchPadProxy proxy = null;
	
	public static void main(String[] args) {
		Test test = new Test();
		// Register ProxyListener
		MyListener listener = new MyListener();
		MyMonitor monitor = new MyMonitor();
		monitor.start();
		
		// The proxy must exist before the listeners are added, and the monitor is started before
		// its listener is handed over.
		test.proxy = LaunchPadProxyFactory.GetProxy();
		test.proxy.addProxyListener(monitor.getListener());
		test.proxy.addProxyListener(listener);	
		
		
		final JFrame f = new JFrame("LaunchPadProxy Test");
		f.setSize(300, 400);
		Container content = f.getContentPane();
		content.setBackground(Color.white);
		// Ten rows match the ten components added below: the UUID/Serial panel plus nine buttons.
		// Adding another component changes the row layout.
		content.setLayout(new GridLayout(10,1));
		
		final JPanel f2 = new JPanel(new GridLayout(2,2));
		f2.setSize(300, 80);
		Label l1 = new Label("UUID");
		f2.add(l1);
		final TextField t1 = new TextField("");
		f2.add(t1);
		Label l2 = new Label("Serial");
		f2.add(l2);
		final TextField t2 = new TextField("");
		f2.add(t2);
		
		content.add(f2);
				
		final JButton b10 = new JButton("Set ID and Serial number");
		b10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int uuid = 0;
				int serial = 0;
				try {
					// Integer.valueOf throws on empty text, non-digits or values outside int
					// range, so each field is checked before any proxy call and neither setter
					// runs unless both parse.
					uuid = Integer.valueOf(t1.getText());
				} catch (Exception ex) {
					javax.swing.JOptionPane.showMessageDialog(b10, "Please input valid UUID");
					return;
				}
				try {
					serial = Integer.valueOf(t2.getText());
				} catch (Exception ex) {
					javax.swing.JOptionPane.showMessageDialog(b10, "Please input valid Serial number");
					return;
				}
				test.proxy.setId(uuid);
				test.proxy.setSerialNumber(serial);
				
				javax.swing.JOptionPane.showMessageDialog(b10, "Set UUID and Serial number successfully");
			}
		});
		content.add(b10);
				
		final JButton b1 = new JButton("Activate LaunchPad Component (single)");
		b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {				
				int ret = test.proxy.launch(1327, "5M Intraday", "BA US Equity");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b1);

		
		final JButton b2 = new JButton("Activate LaunchPad Component (multiple)");
		b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String[] securities = new String[2];
				securities[0] = "IBM US Equity";
				securities[1] = "MSFT US Equity";
				int ret = test.proxy.launch(1327, "5M Intraday", securities);
				verifyReturnValue(f, ret);
			}
		});
		content.add(b2);
		
		final JButton b3 = new JButton("Change Security On Component by Name");
		b3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.setSecurity("5M Intraday", "PFE US Equity");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b3);
		
		
		final JButton b4 = new JButton("Change Security On Component by Type");
		b4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.setSecurityByType(1402, "CSCO US Equity");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b4);
		
		final JButton b5 = new JButton("Execute Inpanel Command (1 security)");
		b5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.execute(2, "IBM US Equity", "DES");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b5);
	
		final JButton b6 = new JButton("Execute Inpanel Command (2 securities)");
		b6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.execute(2, "IBM US Equity", "MSFT US Equity", "HS");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b6);
		
		final JButton b8 = new JButton("Set security by group");
		b8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.setSecurityByGroup(1,"MSFT US Equity");
				verifyReturnValue(f, ret);
			}
		});
		content.add(b8);

		
		final JButton b7 = new JButton("Check login");
		b7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.checkUserLogin();
				verifyReturnValue(f, ret);
			}
		});
		content.add(b7);
			
		class ExitListener extends WindowAdapter {
			@Override
			public void windowClosing(WindowEvent event) {
				System.out.println("Exit");
				// The proxy is stopped before System.exit, because exit ends the JVM and never
				// returns.
				test.proxy.stop();
				System.exit(0);
			}
		}
		
		f.addWindowListener(new ExitListener());
	    
        f.setVisible(true);
	}

	/**
	 * Maps proxy return codes to messages: 0 success, 1 login failure, 3 missing or invalid
	 * UUID/Serial. Any other code, 2 included, is shown as a raw number.
	 */
	public static void verifyReturnValue(Component comp, int value) {
		switch(value) {
		case ILaunchPadProxy.LAUNCHPAD_PROXY_SUCCESSFUL:
			javax.swing.JOptionPane.showMessageDialog(comp, "Executed successfully"); 
			break;
		case ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_LOGIN_INVALID:
			javax.swing.JOptionPane.showMessageDialog(comp, "Login verification failed"); 
			break;
		case ILaunchPadProxy.LAUNCHPAD_PROXY_ERROR_SETID_NOT_CALLED:
			javax.swing.JOptionPane.showMessageDialog(comp, "Please set valid UUID/Serial"); 
			break;
		default:
			javax.swing.JOptionPane.showMessageDialog(comp, "Return value = " + value); 
		}
	}	
}
