package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.LoadingScreen;
import unnamed.RoleData;

public class ActivationTest extends GameTest {

	@Test
	public void aPaidActivationOpensLevel29AndIsKept() throws Exception {
		toTitle();
		toActivationGate();
		sendKey(LSK); // 激活正版: the billing dialog takes over
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu && current() != canvas());

		MyMid.instance.menu.onBuyResult(true); // only a test may answer paid

		waitFor("the game again", () -> current() == canvas());
		press(FIRE); // 按任意键继续
		waitFor("level 29", () -> GameCanvas.scene == 2 && level() == 29);
		assertTrue(activationRecord());
	}

	/**
	 * Level 30 opens as the win of battle 1 opens it (CgScreen); its script talks, then runs
	 * "story 29", which meets the activation gate.
	 */
	static void toActivationGate() {
		// Sets the map and stage directly and enters scene 2 on them, skipping play up to level
		// 30.
		RoleData.mapId = 30;
		RoleData.stage = 2;
		LoadingScreen.enter(2, RoleData.mapId);
		waitFor("level 30", () -> GameCanvas.scene == 2 && level() == 30);
		// A deadline of its own, because this loop presses keys, which waitFor does not do.
		long end = System.currentTimeMillis() + 30000;
		while (current() != MyMid.instance.menu) {
			assertTrue("timed out waiting for the activation screen", System.currentTimeMillis() < end);
			press(FIRE); // turns the dialogue's pages
		}
		// screenId 0 marks the activation screen; any other screen means the script reached
		// something else.
		assertEquals("the activation screen", 0, (int) (Integer) field(MyMid.instance.menu, "screenId"));
	}

	/** The flag in record 1 of "ch_sms". */
	static boolean activationRecord() throws Exception {
		// Opened with createIfNecessary false, so if no activation was ever written,
		// openRecordStore throws rather than this returning false.
		RecordStore rs = RecordStore.openRecordStore("ch_sms", false);
		try {
			// The first byte of record 1, read as a boolean: any nonzero byte is true.
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean();
		} finally {
			rs.closeRecordStore();
		}
	}
}
