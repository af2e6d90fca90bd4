// The README's example: adds patient1 with doctor1 to userInfo, uploads the sample export for
// patient1 and prints the dataInfo rows that landed for them.
import com.melviro.ReadExcelFile;
var pool = (javax.sql.DataSource) new javax.naming.InitialContext().lookup("java:comp/env/jdbc/TestDB");
try (var conn = pool.getConnection(); var st = conn.prepareStatement("REPLACE INTO userInfo (user_Id, docId) VALUES (?, ?)")) {
    st.setString(1, "patient1");
    st.setString(2, "doctor1");
    st.executeUpdate();
}
ReadExcelFile.insertDataIntoDB(ReadExcelFile.ReadCSV("stubs/Raw_Data_Export.xls"), "patient1");
try (var conn = pool.getConnection(); var st = conn.prepareStatement("SELECT * FROM dataInfo WHERE userId = ?")) {
    st.setString(1, "patient1");
    var rs = st.executeQuery();
    while (rs.next()) {
        var row = new StringBuilder();
        for (int col = 1; col <= 12; col++) row.append(rs.getString(col)).append(col < 12 ? " | " : "");
        System.out.println(row);
    }
}
/exit
