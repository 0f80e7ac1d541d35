/*
 * Builds a Swing window for exercising an ILaunchPadProxy by hand. main gets the proxy from
 * LaunchPadProxyFactory, registers two proxy listeners, then lays out UUID and serial fields and a
 * column of buttons. Each button calls one proxy method with fixed arguments and passes the int
 * result to verifyReturnValue, which turns it into a message dialog. Closing the window stops the
 * proxy and ends the process.
 */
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

public class Test {

	/**
	 * Set once in main before any button exists, so the handlers below always find it non-null;
	 * they reach it through the local test, which stays effectively final.
	 */
	public ILaunchPadProxy proxy = null;
	
	public static void main(String[] args) {
		Test test = new Test();
		// Register ProxyListener
		MyListener listener = new MyListener();
		// The monitor is started first, and only afterwards is its listener registered with the
		// proxy.
		MyMonitor monitor = new MyMonitor();
		monitor.start();
		
		test.proxy = LaunchPadProxyFactory.GetProxy();
		test.proxy.addProxyListener(monitor.getListener());
		test.proxy.addProxyListener(listener);	
		
		
		final JFrame frame = new JFrame("LaunchPadProxy Test");
		frame.setSize(300, 400);
		Container content = frame.getContentPane();
		content.setBackground(Color.white);
		// Ten rows hold exactly the ID panel plus the nine buttons, so each row gets a tenth of
		// the frame height (40 of 400 pixels).
		content.setLayout(new GridLayout(10,1));
		
		// The two-by-two grid pairs each label with its text field.
		final JPanel idPanel = new JPanel(new GridLayout(2,2));
		idPanel.setSize(300, 80);
		Label uuidLabel = new Label("UUID");
		idPanel.add(uuidLabel);
		final TextField uuidField = new TextField("");
		idPanel.add(uuidField);
		Label serialLabel = new Label("Serial");
		idPanel.add(serialLabel);
		final TextField serialField = new TextField("");
		idPanel.add(serialField);
		
		content.add(idPanel);
				
		final JButton setIdButton = new JButton("Set ID and Serial number");
		setIdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Both numbers are parsed before either is sent, so a bad serial leaves the
				// proxy's ID unchanged.
				int uuid = 0;
				int serial = 0;
				try {
					// Integer.valueOf throws for empty, non-numeric or out-of-range text such as
					// "abc" or "3000000000"; the handler then shows a dialog and returns without
					// calling the proxy.
					uuid = Integer.valueOf(uuidField.getText());
				} catch (Exception ex) {
					javax.swing.JOptionPane.showMessageDialog(setIdButton, "Please input valid UUID");
					return;
				}
				try {
					serial = Integer.valueOf(serialField.getText());
				} catch (Exception ex) {
					javax.swing.JOptionPane.showMessageDialog(setIdButton, "Please input valid Serial number");
					return;
				}
				test.proxy.setId(uuid);
				test.proxy.setSerialNumber(serial);
				
				javax.swing.JOptionPane.showMessageDialog(setIdButton, "Set UUID and Serial number successfully");
			}
		});
		content.add(setIdButton);
				
		final JButton launchSingleButton = new JButton("Activate LaunchPad Component (single)");
		launchSingleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {				
				// Single-security overload; the multiple-launch button below passes an array to
				// the same component type and name.
				int ret = test.proxy.launch(1327, "5M Intraday", "BA US Equity");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(launchSingleButton);

		
		final JButton launchMultipleButton = new JButton("Activate LaunchPad Component (multiple)");
		launchMultipleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String[] securities = new String[2];
				securities[0] = "IBM US Equity";
				securities[1] = "MSFT US Equity";
				int ret = test.proxy.launch(1327, "5M Intraday", securities);
				verifyReturnValue(frame, ret);
			}
		});
		content.add(launchMultipleButton);
		
		final JButton setSecurityByNameButton = new JButton("Change Security On Component by Name");
		setSecurityByNameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.setSecurity("5M Intraday", "PFE US Equity");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(setSecurityByNameButton);
		
		
		final JButton setSecurityByTypeButton = new JButton("Change Security On Component by Type");
		setSecurityByTypeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Targets the component by its numeric type rather than by the name used in the
				// previous button.
				int ret = test.proxy.setSecurityByType(1402, "CSCO US Equity");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(setSecurityByTypeButton);
		
		final JButton executeOneSecurityButton = new JButton("Execute Inpanel Command (1 security)");
		executeOneSecurityButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.execute(2, "IBM US Equity", "DES");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(executeOneSecurityButton);
	
		final JButton executeTwoSecuritiesButton = new JButton("Execute Inpanel Command (2 securities)");
		executeTwoSecuritiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Same first argument as the one-security command, with a second security added
				// before the command text.
				int ret = test.proxy.execute(2, "IBM US Equity", "MSFT US Equity", "HS");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(executeTwoSecuritiesButton);
		
		final JButton setSecurityByGroupButton = new JButton("Set security by group");
		setSecurityByGroupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.setSecurityByGroup(1,"MSFT US Equity");
				verifyReturnValue(frame, ret);
			}
		});
		content.add(setSecurityByGroupButton);

		
		final JButton checkLoginButton = new JButton("Check login");
		checkLoginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int ret = test.proxy.checkUserLogin();
				verifyReturnValue(frame, ret);
			}
		});
		content.add(checkLoginButton);
			
		// Local class so it can capture test and reach the proxy when the window closes.
		class ExitListener extends WindowAdapter {
			@Override
			public void windowClosing(WindowEvent event) {
				System.out.println("Exit");
				// The proxy is stopped before System.exit, since exit ends the JVM and nothing
				// after it runs.
				test.proxy.stop();
				System.exit(0);
			}
		}
		
		frame.addWindowListener(new ExitListener());
	    
        frame.setVisible(true);
	}

	/**
	 * Maps the three named result codes to fixed messages; any other code is shown raw, so a
	 * result of -5 displays "Return value = -5". The case labels require these constants to be
	 * compile-time ints.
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
