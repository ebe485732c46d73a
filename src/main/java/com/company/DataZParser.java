package com.company;

import java.io.FileNotFoundException;

// reads the data.z match files and writes the clone reports
public interface DataZParser {
    void parseDataZ() throws FileNotFoundException;
}
